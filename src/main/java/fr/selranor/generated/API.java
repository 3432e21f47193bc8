package fr.selranor.generated;

import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.MessageInstance;
import fr.selranor.api.model.MessageParameter;
import fr.selranor.api.model.MessageRequest;
import fr.selranor.api.model.MessageResult;
import fr.selranor.api.model.RequestStatus;

/**
 * Functions of the API namespace itself, built like those of CashRecycler.
 */
public class API {

    /**
     * Asks whether the logged user may run the function; the answer is the a_result boolean.
     */
    public RequestStatus canUserExecuteFunction(final fr.selranor.generated.enumeration.ControlledFunctions function) throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfcanUserExecuteFunction = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",false, true)
                    .withField("ae_function",function.getValue(), function)
                ,
                new MessageResult()
        );

        messageRequestOfcanUserExecuteFunction = messageRequestOfcanUserExecuteFunction.withFunction("API.canUserExecuteFunction_5d0c7e31");

         /* ---------------------   Send  ------------------*/
        return ApiManager.getInstance().execute(messageRequestOfcanUserExecuteFunction);

    }
}
