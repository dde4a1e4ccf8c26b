package com.km.natureframes.shapecollagescreen;

/**
 * Told which of the shape buttons was tapped, by its index in ShapeCollageConfig's arrays.
 */
public interface ShapeCollageListener {
	/**
	 * index counts from 0, in the order the buttons were added.
	 */
	public void onShapeSelected(int index);
}
