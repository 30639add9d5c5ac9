/*
 * Enumerates two direction choices: COLUMN and ROW.
 */
package com.weldazo.voxelui.client.ui.core;

public enum Direction {
   COLUMN,
   ROW;
}
