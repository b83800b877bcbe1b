package com.pelnolia.cheza.chargingpile.vo;

/**
 * The account in an account-log reply (WalletVo.account): the fields of AccountVo.
 */
public class AccoutInfo extends AccountVo {
}
