package org.fenrenex.gamestore.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.game.Bits;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingProvider;
import org.fenrenex.game.rating.RatingRegistry;
import org.fenrenex.security.FeatureSet;

/**
 * Ratings of users by rating id: those the game store sends, or a copy of what another provider
 * holds for a user.
 */
public class RatingResultSet extends RatingRegistry {
	protected final boolean log;

	/**
	 * By user id, then by rating id.
	 */
	protected final HashMap<Integer, HashMap<Long, Rating>> ratings = new HashMap<Integer, HashMap<Long, Rating>>();

	public RatingResultSet(boolean log) {
		this.log = log;
	}

	@Override
	public void clear() {
		super.clear();
		ratings.clear();
	}

	/**
	 * Keeps the value as sent and the game count scaled by 1000000, as a Rating holds it. The
	 * second value, the spread or the value before the last match, is only logged.
	 */
	public void addRating(int userId, RatingDescriptor descriptor, long value, long previous, int count) {
		if (log) {
			System.err.println("RATING " + descriptor.getId() + " of " + userId + ": " + value + " (" + previous + "), games: "
					+ count);
		}
		Rating rating = new Rating();
		rating.setValue(value);
		rating.setCount(count * 1000000L);
		userRatings(userId).put(descriptor.getId(), rating);
	}

	/**
	 * Replaces the user's ratings with a copy of those the provider holds now, and registers their
	 * descriptors.
	 */
	public void register(RatingProvider provider, FeatureSet user) {
		HashMap<Long, Rating> copy = new HashMap<Long, Rating>();
		for (Long gameId : new ArrayList<Long>(provider.getPlayerIds())) {
			for (RatingDescriptor descriptor : provider.getRatingDescriptors(gameId)) {
				if (findDescriptor(descriptor.getId()) == null) {
					registerDescriptor(descriptor);
				}
			}
			for (Map.Entry<Long, Rating> entry : provider.getRatings(gameId, user, true).entrySet()) {
				Rating rating = new Rating();
				rating.setValue(entry.getValue().getValue());
				rating.setCount(entry.getValue().getCount());
				copy.put(entry.getKey(), rating);
			}
		}
		ratings.put(user.getId(), copy);
	}

	protected HashMap<Long, Rating> userRatings(int userId) {
		HashMap<Long, Rating> result = ratings.get(userId);
		if (result == null) {
			result = new HashMap<Long, Rating>();
			ratings.put(userId, result);
		}
		return result;
	}

	/**
	 * The user's ratings of the game, the ratings themselves rather than copies. A rating whose
	 * descriptor is not registered is included only when includeUnsupported is set.
	 */
	@Override
	public Map<Long, Rating> getRatings(long gameId, FeatureSet user, boolean includeUnsupported) {
		Map<Long, Rating> result = new HashMap<Long, Rating>();
		HashMap<Long, Rating> own = ratings.get(user.getId());
		if (own != null) {
			for (Map.Entry<Long, Rating> entry : own.entrySet()) {
				long id = entry.getKey();
				if (Bits.clearLow16(id) == gameId && (includeUnsupported || findDescriptor(id) != null)) {
					result.put(id, entry.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * The values of the user's ratings of the game without the scale of 1000000.
	 */
	@Override
	public Map<Long, Integer> getRatingValues(long gameId, FeatureSet user) {
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for (Map.Entry<Long, Rating> entry : getRatings(gameId, user, false).entrySet()) {
			result.put(entry.getKey(), (int) (entry.getValue().getValue() / 1000000L));
		}
		return result;
	}

	/**
	 * The user's place among the users held here by the game's first rating, 0 for the highest
	 * value, or -1 when the user has no such rating.
	 */
	@Override
	public int getRatingIndex(long gameId, FeatureSet user) {
		List<RatingDescriptor> descriptors = getRatingDescriptors(gameId);
		if (descriptors.isEmpty()) {
			return -1;
		}
		long id = descriptors.get(0).getId();
		Rating own = getRatings(gameId, user, false).get(id);
		if (own == null) {
			return -1;
		}
		int index = 0;
		for (HashMap<Long, Rating> other : ratings.values()) {
			Rating rating = other.get(id);
			if (rating != null && rating.getValue() > own.getValue()) {
				index++;
			}
		}
		return index;
	}

	/**
	 * Ratings are kept per user; a team has none of its own.
	 */
	@Override
	protected void rateTeams(int nseats, long ratableId, Collection<Rating> ratings) {
	}
}
