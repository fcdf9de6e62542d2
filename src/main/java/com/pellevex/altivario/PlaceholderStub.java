package com.pellevex.altivario;

// Empty placeholder class.
class PlaceholderStub {
}
