/*
 * Builds the three REST-backed services (payment, token, terminal) that Dagger provides, each
 * wrapping its own Retrofit interface. All three provider methods share one Retrofit instance,
 * which the module creates on first use and keeps. That instance reads CCVHost.hostIp only once,
 * on port 8080, parses with Gson and uses an OkHttp client with seven-minute connect, read and
 * write timeouts.
 */
package eu.elnerex.pi_api.module

import dagger.Module
import dagger.Provides

import eu.elnerex.pi_api.domain.CCVHost
import eu.elnerex.pi_api.retrofit.PaymentRestService
import eu.elnerex.pi_api.retrofit.TerminalRestService
import eu.elnerex.pi_api.retrofit.TokenRestService
import eu.elnerex.pi_api.service.PaymentService
import eu.elnerex.pi_api.service.PaymentServiceImp
import eu.elnerex.pi_api.service.TerminalService
import eu.elnerex.pi_api.service.TerminalServiceImp
import eu.elnerex.pi_api.service.TokenService
import eu.elnerex.pi_api.service.TokenServiceImp

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class PiApiRestServiceModule {

    /**
     * Holds the Retrofit built on the first retrofit() call, so every service from this module
     * instance uses the same base URL and client.
     */
    private var retrofit: Retrofit? = null

    @Provides
    fun paymentRestService(): PaymentService {
        val service = retrofit().create(PaymentRestService::class.java)
        return PaymentServiceImp(service)
    }

    @Provides
    fun tokenRestService(): TokenService {
        val service = retrofit().create(TokenRestService::class.java)
        return TokenServiceImp(service)
    }

    @Provides
    fun terminalRestService(): TerminalService {
        val service = retrofit().create(TerminalRestService::class.java)
        return TerminalServiceImp(service)
    }

    /**
     * The host is read only here, on the first call, so a later change to CCVHost.hostIp does not
     * reach services from this module instance.
     */
    private fun retrofit(): Retrofit {
        if (retrofit == null) {
            retrofit = Retrofit.Builder().baseUrl("http:/" + CCVHost.hostIp + ":8080/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(defaultClient())
                .build()
        }
        return retrofit!!
    }

    /**
     * Each timeout is seven minutes, so a call to an unreachable or slow host can block for that
     * long before it fails.
     */
    private fun defaultClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(7, TimeUnit.MINUTES)
            .readTimeout(7, TimeUnit.MINUTES)
            .writeTimeout(7, TimeUnit.MINUTES)
            .build()
    }
}
