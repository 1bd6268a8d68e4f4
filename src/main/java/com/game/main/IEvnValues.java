/*
 * Declares app and CP identifiers plus game and pay key strings as shared constants.
 */
package com.game.main;

public interface IEvnValues {
 /**
  * Interface fields are implicitly public static final, so callers read them without an instance.
  */
 String appId = "YOUR_APP_ID";
		String cpId = "YOUR_CP_ID";
		String game_priv_key = "${value.game_priv_key}"; // 非自动签约产品生成密钥的游戏服务器私钥
		String game_public_key = "${value.game_public_key}"; // 非自动签约产品生成密钥的游戏服务器公钥

		String pay_pub_key = "YOUR_PAY_PUBLIC_KEY"; // 支付公钥

		String pay_priv_key = "YOUR_PAY_PRIVATE_KEY"; // 自动签约产品生成的游戏服务器私钥

}
