/*
 * Callback contract with one method, onImageChanged, that receives a LeadEvent.
 */
package belvira.controls;

import belvira.LeadEvent;

public interface ImageChangedListener {
   void onImageChanged(final LeadEvent event);
}
