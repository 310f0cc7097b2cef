/* AppApplication loads "native-lib" in its static block; the app calls no native method. */
