/*
 * Keeps the system's autofill from offering to fill a view or anything inside it.
 */
package unnamed

import android.view.View

object AutofillHelper {
    /** Autofill leaves the view and its children alone (API 26 and up) */
    fun disableAutofill(view: View) { view.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS }
}
