/*
 * Marker annotation with no members, for types, fields, constructors and methods; CLASS retention
 * keeps it in class files but hides it from runtime reflection.
 */
package com.vallaria.overseasdk.platform.walletpay;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.TYPE})
public @interface ProguardKeep {
}
