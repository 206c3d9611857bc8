/*
 * Callback that receives a selected ReaderSettings item.
 */
package com.elnoren.reader.epub;

public  interface SelectionCallback {
    void onItemSelected(ReaderSettings setting);
}
