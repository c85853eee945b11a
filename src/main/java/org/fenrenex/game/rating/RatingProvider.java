/*
 * Reads stored ratings for a game and feature set, keyed by player id, and computes new ratings
 * from match results, either over a whole list or for one new match weighed against earlier ones.
 */
package org.fenrenex.game.rating;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrenex.match.MatchResult;
import org.fenrenex.security.FeatureSet;

public interface RatingProvider {

    Map<Long, Integer> getRatingValues(long gameId, FeatureSet featureSet);

    Map<Long, Rating> getRatings(long gameId, FeatureSet featureSet, boolean includeUnsupported);

    Set<Long> getPlayerIds();

    Set<Rating> computeRatings(long gameId, FeatureSet featureSet, List<MatchResult> matchResults);

    Set<Rating> computeRatingsForMatch(long gameId, FeatureSet featureSet, MatchResult newMatch, List<MatchResult> previousMatches);

    int getRatingIndex(long gameId, FeatureSet featureSet);

    List<RatingDescriptor> getRatingDescriptors(long gameId);

    RatingDescriptor getRatingDescriptor(long ratingId);
}
