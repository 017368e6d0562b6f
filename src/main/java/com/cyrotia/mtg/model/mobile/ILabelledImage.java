package com.cyrotia.mtg.model.mobile;

/**
 * An item that a list shows by its picture and label.
 */
public interface ILabelledImage {
    String getLabel();
}
