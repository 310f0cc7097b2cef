/*
 * Holds a mutable host and port pair; unlike the other models here, it is not Serializable.
 */
package quavarix.android.framework.data.common.model

data class ServiceInfoModel(var host: String,
                            var port: Int)
