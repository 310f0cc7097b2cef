/*
 * Empty stateless class whose instances differ from each other only by identity.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

class ProfileFeedUploadViewModel
