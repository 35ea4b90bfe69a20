/*
 * Declares storing and reading a time Date under an int tag.
 */
package com.zendevia.alarmlocation.cylinder;

import java.util.Date;

public interface TimePickerListener {
    
    public void setTime (Date date, int tag);
    
    public Date getTime (int tag);
    
    
}
