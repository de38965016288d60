/*
 * Buyer is an empty class with no fields or methods.
 */
package fisheries.android.model

class Buyer
