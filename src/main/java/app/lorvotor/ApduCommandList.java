/*
 * Keeps APDU commands in the order they were added, either one at a time or parsed in bulk from
 * hex strings. Readers get a read-only view of the live list, so later adds and clears show
 * through it.
 */
package app.lorvotor;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApduCommandList {
    private final List<ApduCommand> commands = new ArrayList<>();

    public static ApduCommandList fromHexStrings(List<String> commands) {
        ApduCommandList result = new ApduCommandList();
        for (String command : commands) {
            // Strings are parsed in input order, so command order matches the input list.
            result.addCommand(ApduCommand.parseHexString(command));
        }
        return result;
    }

    public void addCommand(ApduCommand apduCommand) {
        commands.add(apduCommand);
    }

    public boolean isEmpty() {
        return commands.isEmpty();
    }

    public List<ApduCommand> getCommands() {
        return Collections.unmodifiableList(commands);
    }

    public void clear() {
        commands.clear();
    }
}
