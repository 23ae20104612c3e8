// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview.model): an option that supplies its own shown text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
