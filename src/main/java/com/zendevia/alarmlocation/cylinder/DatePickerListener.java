/*
 * Declares storing and reading a Date under an int tag.
 */
package com.zendevia.alarmlocation.cylinder;

import java.util.Date;

public interface DatePickerListener {
    
    public void setDate (Date date, int tag);
    
    public Date getDate (int tag);
    
    
}
