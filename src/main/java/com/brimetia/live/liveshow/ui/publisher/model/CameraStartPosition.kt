/*
 * Enumerates five camera start positions; FeedPublish is the default in CameraStarterModel.
 */
package com.brimetia.live.liveshow.ui.publisher.model

enum class CameraStartPosition{
    FeedPublish,Avatar,Greet,Chat,Web
}
