/*
 * The four severities a toast can carry; Notification maps each to a border color.
 */
package com.weldazo.voxelui.client.ui.screens;

public enum NotificationType {
    INFO,
    SUCCESS,
    WARNING,
    ERROR
}
