package com.zalmebex.schoolcar.api;

class Wallets {
	static void register(ApiServer api) {
	}
}
