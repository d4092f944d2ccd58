package com.garletra.uaf.ver0100.types;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * UAF Policy: sets of accepted criteria and the disallowed ones.
 */
public class Policy {
	@Expose public List<List<MatchCriteria>> accepted;
	@Expose public List<MatchCriteria> disallowed;
}
