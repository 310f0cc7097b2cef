/*
 * Checks how results from the server become data or errors. unwrap pushes one Result through
 * ResultDataHandler, as a service's map does. failure expects that step to throw and returns the
 * ResultException. ResultErrorHandler.handle is checked three ways: codes in the given map reach
 * their callbacks, InvalidTicket posts an InvalidEvent on the default EventBus, and other
 * throwables go to the trailing lambda. getErrorCode yields the server code or HTTP status as a
 * string, and null otherwise.
 */
package quavarix.android.framework.network.result

import io.reactivex.Observable
import okhttp3.ResponseBody.Companion.toResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quavarix.android.framework.constants.AlohaApiErrorCode
import quavarix.android.framework.constants.ErrorConstants
import quavarix.android.framework.data.event.InvalidEvent
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ResultHandlerTest {

    /**
     * Observable.just feeds one Result through ResultDataHandler, so a failure surfaces as the
     * thrown ResultException.
     */
    private fun <T> unwrap(result: Result<T>): Any? =
            Observable.just(result).map(ResultDataHandler<T>()).blockingFirst()

    /**
     * AssertionError is not a ResultException, so a Result that unwraps without error escapes the
     * catch and fails the test.
     */
    private fun failure(result: Result<*>): ResultException =
            try {
                unwrap(result)
                throw AssertionError("no error")
            } catch (e: ResultException) {
                e
            }

    @Test
    fun dataHandlerUnwrapsDataOrThrowsTheServerCode() {
        assertEquals("d", unwrap(Result(success = true, data = "d")))
        // Positional order is success, data, errorCode, message; the handler copies the code and
        // message into the exception.
        val error = failure(Result<Any>(false, null, AlohaApiErrorCode.NoCertification.value, "no"))
        assertEquals(AlohaApiErrorCode.NoCertification.value, error.errorCode)
        assertEquals("no", error.message)
        // success with no data is still an error, reported with ErrorConstants.DataNull's code.
        assertEquals(ErrorConstants.DataNull.errorCode, failure(Result<Any>(success = true)).errorCode)
    }

    /**
     * Counted by onEvent only while this test object is registered on EventBus.
     */
    private var invalidEvents = 0

    @Subscribe
    fun onEvent(event: InvalidEvent) {
        invalidEvents++
    }

    @Test
    fun errorHandlerRoutesServerCodesAndOtherErrors() {
        val seen = mutableListOf<String?>()
        // Only UserNotFound has a callback, which records the exception's message.
        val map = mapOf<Int, (String?) -> Unit>(AlohaApiErrorCode.UserNotFound.value to { msg -> seen.add(msg) })
        ResultErrorHandler.handle(ResultException(AlohaApiErrorCode.UserNotFound.value, "gone"), null, map)
        assertEquals(listOf<String?>("gone"), seen)

        // Registered just around the InvalidTicket call, so exactly one InvalidEvent is expected,
        // even though InvalidTicket is not in the map.
        EventBus.getDefault().register(this)
        try {
            ResultErrorHandler.handle(ResultException(AlohaApiErrorCode.InvalidTicket.value, null), null, map)
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertEquals(1, invalidEvents)

        var networkErrors = 0
        // A non-ResultException goes to the trailing network callback, and the map's callback is
        // not called again.
        ResultErrorHandler.handle(IOException(), null, map) { networkErrors++ }
        assertEquals(1, networkErrors)
        assertEquals(listOf<String?>("gone"), seen)
    }

    @Test
    fun errorCodeIsTheServerCodeOrTheHttpStatus() {
        assertEquals("200404", ResultErrorHandler.getErrorCode(ResultException(200404, null)))
        // Retrofit's HttpException carries the response's 503 status, which getErrorCode returns
        // as "503".
        val http = HttpException(Response.error<Any>(503, "".toResponseBody(null)))
        assertEquals("503", ResultErrorHandler.getErrorCode(http))
        assertNull(ResultErrorHandler.getErrorCode(IOException()))
        assertTrue(ResultErrorHandler.getErrorCode(null) == null)
    }
}
