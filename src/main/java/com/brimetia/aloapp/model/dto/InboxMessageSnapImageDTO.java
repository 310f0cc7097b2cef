/*
 * Snap image message payload adding a password, a countdown total and the seconds left, plus large
 * and thumbnail SnapImageDTOs.
 */
package com.brimetia.aloapp.model.dto;

public class InboxMessageSnapImageDTO extends InboxMessageImageDTO {
    public String password;
    public Integer countdownSeconds;
    public Integer countdownLeftSeconds;

    public SnapImageDTO imageLarge;
    public SnapImageDTO imageThumb;

}
