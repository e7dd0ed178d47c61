/*
 * Lets an item supply the text that a picker displays for it.
 */
package ixlavik.dayun.app.androidn.utils;

public interface IPickerViewData
{

    /**
     * 把选择器中显示的数据返回出来
     */
    public String getPickerViewText();
}
