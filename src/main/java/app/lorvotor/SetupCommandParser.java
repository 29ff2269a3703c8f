package app.lorvotor;

import com.a.a.f;
import com.a.a.q;
import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.RunCdmSession;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;

import java.util.HashMap;
import java.util.Map;

public class SetupCommandParser {
    private static final String COMMAND_TYPE_KEY = "commandType";
    private static final Map<SetupCommandType, Class<? extends SetupCommand>> commandClasses = new HashMap<>();

    static {
        commandClasses.put(SetupCommandType.PERSONALIZE, Personalize.class);
        commandClasses.put(SetupCommandType.CDM, RunCdmSession.class);
        commandClasses.put(SetupCommandType.POLL, PollForMoreData.class);
        commandClasses.put(SetupCommandType.AKE, AkeCommand.class);
    }

    private static SetupCommandType parseType(String jsonCommand) {
        return SetupCommandType.valueOf(new q().a(jsonCommand).k().a(COMMAND_TYPE_KEY).b());
    }

    public static SetupCommand parse(String jsonCommand) {
        SetupCommandType type = parseType(jsonCommand);
        Class<? extends SetupCommand> commandClass = commandClasses.get(type);
        if (commandClass == null) {
            throw new IllegalArgumentException("Command type not mapped to a setup command class: " + type);
        }
        return (SetupCommand) new f().a(jsonCommand, commandClass);
    }
}
