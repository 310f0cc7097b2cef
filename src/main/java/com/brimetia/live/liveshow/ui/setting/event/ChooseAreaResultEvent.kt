/*
 * Event payload holding a chosen RegionModel; the field is mutable and nullable.
 */
package com.brimetia.live.liveshow.ui.setting.event

import quavarix.android.framework.data.common.model.RegionModel

data class ChooseAreaResultEvent(
        var region: RegionModel?
)
