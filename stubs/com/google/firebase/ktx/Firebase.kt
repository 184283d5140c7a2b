// Stand-in for Firebase's Kotlin entry point (com.google.firebase.ktx.Firebase): only what this project calls.
package com.google.firebase.ktx

object Firebase
