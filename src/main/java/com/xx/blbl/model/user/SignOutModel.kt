/*
 * Answer of signOut, holding only the redirect URL.
 */
package com.xx.blbl.model.user

class SignOutModel {
    var redirectUrl: String = ""
}
