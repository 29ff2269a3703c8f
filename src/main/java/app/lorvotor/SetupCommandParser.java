package app.lorvotor;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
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
        return SetupCommandType.valueOf(new JsonParser().parse(jsonCommand).getAsJsonObject().get(COMMAND_TYPE_KEY).getAsString());
    }

    public static SetupCommand parse(String jsonCommand) {
        SetupCommandType type = parseType(jsonCommand);
        Class<? extends SetupCommand> commandClass = commandClasses.get(type);
        if (commandClass == null) {
            throw new IllegalArgumentException("Command type not mapped to a setup command class: " + type);
        }
        return (SetupCommand) new Gson().fromJson(jsonCommand, commandClass);
    }
}
