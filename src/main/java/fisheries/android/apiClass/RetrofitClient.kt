/*
 * Builds one shared ApiClient. An OkHttp client with two-minute connect, read and write timeouts
 * is created when the object initializes. The Retrofit proxy is built lazily on first access to
 * instance.
 */
package fisheries.android.apiClass

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private const val BASE_URL = "https://catalog.example/api/"
    private var okHttpClient: OkHttpClient

    init {
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .build()
    }

    val instance: ApiClient by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("fisheries.baseUrl", BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiClient::class.java)
    }
}
