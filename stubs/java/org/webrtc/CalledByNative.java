/* Stand-in for the WebRTC native media engine (org.webrtc), which cannot load here: a plain class with only the members Selrezo calls. */
package org.webrtc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNative {}
