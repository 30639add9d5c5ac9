/*
 * Enumerates three alignment choices: START, CENTER and END.
 */
package com.weldazo.voxelui.client.ui.core;

public enum Alignment {
   START,
   CENTER,
   END;
}
