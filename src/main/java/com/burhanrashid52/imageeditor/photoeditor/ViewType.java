/*
 * Item kinds; only TEXT items can be tapped to edit or barred from pinch scaling.
 */
package com.burhanrashid52.imageeditor.photoeditor;

public enum ViewType {
    TEXT,
    EMOJI,
    IMAGE
}
