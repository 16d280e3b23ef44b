/* Part of the backend stand-in: every path the app calls, by group. */
package com.dorremex.fanlemeapp.server;

import java.util.Map;

/**
 * Fills one route map from each group in turn; a path put twice keeps the later group's handler.
 */
final class Endpoints {
	static void register(Map<String, StubServer.Endpoint> routes) {
		Account.register(routes);
		App.register(routes);
		Shop.register(routes);
		Cart.register(routes);
		Member.register(routes);
		Im.register(routes);
		Wallet.register(routes);
		Points.register(routes);
		Frozen.register(routes);
		Stock.register(routes);
		Team.register(routes);
		OfflinePay.register(routes);
		MemberCard.register(routes);
		Sales.register(routes);
		Hotel.register(routes);
		Welfare.register(routes);
		Friends.register(routes);
		ImGroups.register(routes);
		RedPackets.register(routes);
		Shopping.register(routes);
		Orders.register(routes);
		Profile.register(routes);
		Addresses.register(routes);
		Upgrade.register(routes);
	}
}
