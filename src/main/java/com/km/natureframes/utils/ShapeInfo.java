package com.km.natureframes.utils;

/**
 * A shape on the shape collage; ShapeCollageView keeps a list of them and reads nothing from it.
 */
public class ShapeInfo {
}
