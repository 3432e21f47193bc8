package eu.elnerex.pi_api.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.pi_api.domain.CCVHost;
import eu.elnerex.pi_api.domain.DeliveryBoxCallback;
import eu.elnerex.pi_api.domain.PaymentRequest;
import eu.elnerex.pi_api.domain.PaymentResponse;
import eu.elnerex.pi_api.domain.Terminal;
import eu.elnerex.pi_api.service.PaymentService;

import java.math.BigDecimal;

import org.junit.Test;

import retrofit2.Response;
import standins.PiApiServer;

public class PiApiRestServiceModuleTest {

    @Test
    public void paymentRequestIsSentAndTheDeliveryBoxAnswerEndsIt() throws Exception {
        CCVHost.Companion.setHostIp("127.0.0.1");
        try (PiApiServer server = new PiApiServer(8080)) {
            PaymentService payments = new PiApiRestServiceModule().paymentRestService();
            Terminal terminal = new Terminal.Builder().ipAddress("127.0.0.1").shiftNumber("1").build();

            Response<JsonObject> started = payments.payment(new PaymentRequest.Builder().amount(new BigDecimal("4.20"))
                    .currency("EUR").requestId("r1").paymentType(Payment.Type.SALE).terminal(terminal).build()).execute();
            assertEquals(201, started.code());
            assertEquals("DELIVERYBOX", started.body().get("userActionRequired").getAsString());
            // The raw body is the assertion message, so a failure shows what the server received
            // instead of "amount":4.20.
            assertTrue(server.received.get(0), server.received.get(0).contains("\"amount\":4.20"));

            PaymentResponse done = payments.deliveryBox(new DeliveryBoxCallback(true)).execute().body();
            assertEquals("SUCCESS", done.getResult());
            assertEquals("r1", done.getRequestId());
            assertEquals(new BigDecimal("4.20"), done.getAmount());
        }
    }
}
