/*
 * Defines error codes with a developer message naming the tag's class and a message for users.
 */
package quavarix.android.framework.constants

enum class ErrorConstants(val errorCode:Int,
                          val errorDesc:String,
                          var message:String?) {
    DataNull(1111,"data must not be null","数据错误");

    fun errorMessage(tag:Any? = null): String {
        // With a null tag the prefix reads "from null".
        return "from ${tag?.javaClass?.simpleName}: $errorCode;$errorDesc"
    }

    fun errorMessageForUser(): String {
        return message ?: "data error"
    }

}
