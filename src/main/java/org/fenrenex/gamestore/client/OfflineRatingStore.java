package org.fenrenex.gamestore.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.match.MatchResult;
import org.fenrenex.security.FeatureSet;

/**
 * Rates matches played without the game store by the registered rules, and keeps the ratings in
 * a file across restarts.
 */
public class OfflineRatingStore extends RatingResultSet {
	private final File file;

	public OfflineRatingStore(File file, boolean log) {
		super(log);
		this.file = file;
	}

	/**
	 * Reads the ratings the file keeps. Without the file no ratings are kept yet; an unreadable
	 * file is reported and leaves the ratings as they are.
	 */
	@SuppressWarnings("unchecked")
	public void load() {
		if (!file.exists()) {
			return;
		}
		try (FileInputStream fileIn = new FileInputStream(file)) {
			ObjectInputStream in = new ObjectInputStream(fileIn);
			ratings.putAll((HashMap<Integer, HashMap<Long, Rating>>) in.readObject());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void save() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(ratings);
			} finally {
				out.close();
			}
			if (log) {
				System.err.println("RATINGS SAVED: " + file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every registered rating of the game is included, starting at the descriptor's minimum for a
	 * user who has none yet, so that the rules can rate it.
	 */
	@Override
	public Map<Long, Rating> getRatings(long gameId, FeatureSet user, boolean includeUnsupported) {
		HashMap<Long, Rating> own = userRatings(user.getId());
		for (RatingDescriptor descriptor : getRatingDescriptors(gameId)) {
			if (!own.containsKey(descriptor.getId())) {
				Rating rating = new Rating();
				rating.setValue(descriptor.getMin());
				own.put(descriptor.getId(), rating);
			}
		}
		return super.getRatings(gameId, user, includeUnsupported);
	}

	@Override
	public Set<Rating> computeRatings(long gameId, FeatureSet user, List<MatchResult> matchResults) {
		Set<Rating> result = super.computeRatings(gameId, user, matchResults);
		save();
		return result;
	}

	@Override
	public Set<Rating> computeRatingsForMatch(long gameId, FeatureSet user, MatchResult newMatch,
			List<MatchResult> previousMatches) {
		Set<Rating> result = super.computeRatingsForMatch(gameId, user, newMatch, previousMatches);
		save();
		return result;
	}
}
