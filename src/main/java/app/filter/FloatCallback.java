/*
 * Callback interface with one method that receives a float value.
 */
package app.filter;

public interface FloatCallback {
    void onFloatValue(float value);
}
