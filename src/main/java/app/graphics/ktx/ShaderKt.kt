/*
 * Lets block edit a copy of the shader's local matrix, then sets the edited matrix back on the
 * shader.
 */
package app.graphics.ktx

import android.graphics.Matrix
import android.graphics.Shader

inline fun Shader.transform(block: (Matrix) -> Unit) {
    val matrix = Matrix()
    getLocalMatrix(matrix)
    block(matrix)
    setLocalMatrix(matrix)
}
