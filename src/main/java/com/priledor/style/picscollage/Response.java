/*
 * Empty type that ServerRequest's parseResponse returns and its cache holds, such as Zodiac.
 */
package com.priledor.style.picscollage;

interface Response {}
