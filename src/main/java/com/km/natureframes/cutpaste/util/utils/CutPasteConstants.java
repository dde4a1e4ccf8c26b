package com.km.natureframes.cutpaste.util.utils;

import com.km.natureframes.AppConstants;

/**
 * Values shared by the cut and paste screens.
 */
public class CutPasteConstants {

    /** Folder of the saved cut-outs, the same folder as AppConstants.cutDirectory. */
    public static String CUT_IMAGES_DIR = AppConstants.cutDirectory;

    /** Width of the lasso stroke in pixels; SettingScreen changes it. */
    public static int brushSize = 30;

    /** The help demo's lasso, {x, y} on a 480 px wide picture: an oval round its middle. */
    public static int[][] helpPathPoints = {{240, 110}, {266, 112}, {291, 121}, {315, 135}, {336, 154},
            {354, 177}, {369, 205}, {380, 235}, {387, 267}, {390, 300}, {387, 332}, {380, 364}, {369, 395},
            {354, 422}, {336, 445}, {315, 464}, {291, 478}, {266, 487}, {240, 490}, {213, 487}, {188, 478},
            {164, 464}, {143, 445}, {125, 422}, {110, 395}, {99, 364}, {92, 332}, {90, 300}, {92, 267},
            {99, 235}, {110, 205}, {125, 177}, {143, 154}, {165, 135}, {188, 121}, {213, 112}};
}
