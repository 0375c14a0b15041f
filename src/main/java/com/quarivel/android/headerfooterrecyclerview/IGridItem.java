/*
 * Declares one method through which an item reports its grid span as an int.
 */
package com.quarivel.android.headerfooterrecyclerview;

public interface IGridItem {

    int getGridSpan();

}
