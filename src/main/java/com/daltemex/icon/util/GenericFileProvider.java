/*
 * FileProvider subclass adding nothing; all behavior is inherited unchanged.
 */
package com.daltemex.icon.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
   
}
