package com.pelnolia.cheza.chargingpile.vo;

/**
 * A station in a paged list (search, favourites): the fields of PackInfo.
 */
public class StubAddItem extends PackInfo {
}
