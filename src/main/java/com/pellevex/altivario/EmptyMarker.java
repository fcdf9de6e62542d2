/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pellevex.altivario;

class EmptyMarker {
}
