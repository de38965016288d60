/*
 * Holds the error flag and message Gson reads from write responses.
 */
package fisheries.android.apiClass

data class DefaultResponse(
    val error: Boolean,
    val message: String
)
