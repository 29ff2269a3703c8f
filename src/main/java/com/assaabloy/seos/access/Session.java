package com.assaabloy.seos.access;

import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * A session with an application of the card, in which commands run.
 */
public interface Session {
    <T> CommandResult<T> execute(Command<T> command);

    boolean isOpen();

    void close();

    void reSelect(SessionParameters parameters);

    SelectionResult selectionResult();
}
