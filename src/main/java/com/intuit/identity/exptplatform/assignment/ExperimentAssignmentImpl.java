/*
 * Assigns a subject (EntityID) to an experiment treatment, using experiments, hash configs and
 * spectrum carves read from IXPCacheManager caches. A single-experiment request with a non-blank
 * dependency spec collects its dependency tree with _dfs and runs qualifyAndEvaluateDependencies
 * over the whole tree; any other request goes straight to qualifyByTrafficAndSegRule.
 * Qualification checks, in order, the treatment whitelist, tag lists, spectrum carve, segmentation
 * rule and traffic bucket, and then the blacklists. Each step records its outcome as flags in a
 * QualificationInfo map kept inside the caller's TrackingData, so one map collects the results for
 * every experiment in the call.
 */
package com.intuit.identity.exptplatform.assignment;

import com.google.common.cache.Cache;
import com.intuit.identity.exptplatform.assignment.dependency.DependencyProcessor;
import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.entities.Experiment;
import com.intuit.identity.exptplatform.assignment.entities.ExperimentImpl;
import com.intuit.identity.exptplatform.assignment.entities.HashConfig;
import com.intuit.identity.exptplatform.assignment.entities.SegmentationProfile;
import com.intuit.identity.exptplatform.assignment.entities.SpectrumCarve;
import com.intuit.identity.exptplatform.assignment.entities.TrafficManager;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;
import com.intuit.identity.exptplatform.assignment.entities.TreatmentImpl;
import com.intuit.identity.exptplatform.assignment.enums.ExperimentStatusEnum;
import com.intuit.identity.exptplatform.assignment.enums.ExperimentTypeEnum;
import com.intuit.identity.exptplatform.assignment.enums.TagTypeEnum;
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;
import com.intuit.identity.exptplatform.assignment.tracking.NullTrackingData;
import com.intuit.identity.exptplatform.assignment.tracking.QualificationFlags;
import com.intuit.identity.exptplatform.assignment.tracking.QualificationInfo;
import com.intuit.identity.exptplatform.assignment.tracking.TrackingData;
import com.intuit.identity.exptplatform.assignment.util.LRUMap;
import com.intuit.identity.exptplatform.segmentation.SegmentationRuleProcessor;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidSegmentationRuleException;
import com.intuit.identity.exptplatform.segmentation.exception.SegmentationRuleEvalException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentAssignmentImpl implements ExperimentAssignment {
    /**
     * Process-wide memo of NOT_IN_EXPT treatments keyed by experiment id and shared by all
     * instances, so repeated not-qualified results for one experiment return the same Treatment
     * object.
     */
    private static final LRUMap<Integer, Treatment> NOT_QUALIFIED_TREATMENT_MAP = new LRUMap<>(50, 100);
    /**
     * Assignments already fixed for the subject, keyed by experiment id. Experiments found here
     * are skipped during evaluation, copied into the dependency result, and passed to dependency
     * rules alongside the fresh results.
     */
    private Map<Integer, Treatment> persistentAssignments = new HashMap<>();
    private TagDataService tagDataService;
    private boolean logSegmentationEvalErrorsAsWarning = true;

    public ExperimentAssignmentImpl(TagDataService tagDataService, boolean parseSegmentationRuleEvalErrorAsWarning) {
        this.tagDataService = tagDataService;
        logSegmentationEvalErrorsAsWarning = parseSegmentationRuleEvalErrorAsWarning;
    }

    /**
     * The persisted map is held by reference and may be null; the dependency pass checks for null
     * before using it.
     */
    public ExperimentAssignmentImpl(Map<Integer, Treatment> persistedAssignments,
                                    TagDataService tagDataService,
                                    boolean parseSegmentationRuleEvalErrorAsWarning) {
        this.persistentAssignments = persistedAssignments;
        this.tagDataService = tagDataService;
        logSegmentationEvalErrorsAsWarning = parseSegmentationRuleEvalErrorAsWarning;
    }

    /**
     * Returns the NO_ASSIGNMENT_POSSIBLE sentinel when the experiment is not cached, has not
     * started, has ended or is not RUNNING. Otherwise it returns the qualified treatment or the
     * per-experiment NOT_IN_EXPT treatment. Every exception, including the input checks below, is
     * rethrown as an IXPException that keeps only the original message.
     */
    @Override
    public Treatment getAssignment(final EntityID entityID, int experimentId, final Map<String, Object> context,
                                   TrackingData trackingData,
                                   boolean blacklistMode)
            throws IXPException {
        try {
            final Treatment notFoundTreatment = NO_ASSIGNMENT_POSSIBLE_TRTMT;
            // The id is the hash input for bucketing and the key for whitelist, blacklist and tag
            // lookups, so it must be present and non-empty.
            if (entityID == null) {
                throw new IXPException("NULL EntityId passed to getAssignment");
            }
            if (entityID.getID() == null) {
                throw new IXPException("NULL EntityId's ID passed to getAssignment");
            }
            if (entityID.getID().isEmpty()) {
                throw new IXPException("EMPTY EntityId's ID passed to getAssignment");
            }

            // Substituting NullTrackingData lets the bookkeeping below call tracking methods
            // without null checks.
            if (trackingData == null) {
                trackingData = new NullTrackingData();
            }
            final Cache<Integer, Experiment> experimentCache = IXPCacheManager.getInstance().getExperimentCache();

            Experiment experiment = experimentCache.getIfPresent(experimentId);
            if (null == experiment) {
                return notFoundTreatment;
            }
            // Both time comparisons are strict. At the exact start millisecond the experiment
            // still counts as not started, and at the exact end millisecond it still runs.
            if (!hasExperimentStartTimeElapsed(experiment)) {
                return notFoundTreatment;
            }

            if (hasExperimentEndTimeElapsed(experiment)) {
                return notFoundTreatment;
            }

            // Any status other than RUNNING, such as a paused experiment, yields the sentinel.
            if (!experiment.getExperimentStatus().equals(ExperimentStatusEnum.RUNNING)) {
                return notFoundTreatment;
            }

            Map<Integer, QualificationInfo> qualificationInfoMap = getQualificationInfoFromTrackingData(trackingData);
            Treatment assignedTreatment;

            // A non-blank dependency spec means the outcome depends on other experiments, so the
            // whole tree is evaluated together.
            if (experiment.getDependencySpec() != null && !experiment.getDependencySpec().trim().isEmpty()) {
                Map<Integer, Experiment> dependencyTree = new HashMap<>();
                // _dfs fills dependencyTree with this experiment and every transitively referenced
                // id. Ids missing from the cache map to null, and the dependency pass skips them.
                ExperimentAssignmentImpl._dfs(experiment.getId(), dependencyTree);

                final List<Experiment> optionalDeps =
                        new ArrayList<>(dependencyTree.values());

                Map<Integer, Treatment> assignment =
                        qualifyAndEvaluateDependencies(entityID, optionalDeps, context, trackingData, qualificationInfoMap, blacklistMode);

                // A missing entry means the first pass produced nothing or the dependency rule
                // failed, and the subject is reported as not in the experiment.
                assignedTreatment = assignment.get(experimentId);
                if (assignedTreatment != null) {
                    // Only positive ids are real treatments, so NOT_IN_EXPT results (-9999) are
                    // never marked QUALIFIED.
                    if(assignedTreatment.getId() > 0) {
                        populateQualificationInfoMap(qualificationInfoMap, experimentId, assignedTreatment, QualificationFlags.QUALIFIED);
                    }
                } else {
                    assignedTreatment = createTreatmentForNotQualified(experimentId);
                }
            } else {
                assignedTreatment =
                        qualifyByTrafficAndSegRule(experiment, entityID, context, trackingData, qualificationInfoMap, blacklistMode);
                if(assignedTreatment != null) {
                    if(assignedTreatment.getId() > 0) {
                        populateQualificationInfoMap(qualificationInfoMap, experimentId, assignedTreatment, QualificationFlags.QUALIFIED);
                    }
                } else {
                    assignedTreatment = createTreatmentForNotQualified(experimentId);
                }
            }
            return assignedTreatment;
        }
        catch (Exception e) {
            throw new IXPException(e.getMessage());
        }
    }

    /**
     * Runs every listed experiment through the dependency pass and returns only treatments with
     * positive ids, dropping not-qualified results. A null list returns an empty list before the
     * id checks run.
     */
    @Override
    public List<Treatment> getAssignment(final EntityID entityID, final List<Experiment> experiments,
                                         final Map<String, Object> context, TrackingData trackingData,
                                         boolean blacklistMode)
            throws IXPException {
        try {
            if (experiments == null) {
                return Collections.emptyList();
            }
            if (entityID == null) {
                throw new IXPException("NULL EntityId passed to getAssignment");
            }
            if (entityID.getID() == null) {
                throw new IXPException("NULL EntityId's ID passed to getAssignment");
            }
            if (entityID.getID().isEmpty()) {
                throw new IXPException("EMPTY EntityId's ID passed to getAssignment");
            }

            if (trackingData == null) {
                trackingData = new NullTrackingData();
            }

            Map<Integer, QualificationInfo> qualificationInfoMap = getQualificationInfoFromTrackingData(trackingData);
            Collection<Treatment> treatments =
                    qualifyAndEvaluateDependencies(entityID, experiments, context, trackingData, qualificationInfoMap, blacklistMode).values();
            if (treatments == null) {
                return Collections.emptyList();
            }

            // only real treatments are returned
            List<Treatment> assignedTreatments = new ArrayList<>();
            for (Treatment treatment : treatments) {
                if (treatment.getId() > 0) {
                    assignedTreatments.add(treatment);
                    // Persisted assignments are part of the dependency result, so they are
                    // returned too and marked QUALIFIED here when both of their ids are positive.
                    if (treatment.getExperimentId() > 0) {
                        populateQualificationInfoMap(qualificationInfoMap, treatment.getExperimentId(), treatment, QualificationFlags.QUALIFIED);
                    }
                }
            }
            return assignedTreatments;
        }
        catch (Exception e) {
            throw new IXPException(e.getMessage());
        }
    }

    /**
     * Compares the experiment start time against the current wall-clock time in milliseconds.
     */
    private boolean hasExperimentStartTimeElapsed (Experiment experiment) {
        long timeInMillis = experiment.getStartTime().getTime();
        return System.currentTimeMillis() > timeInMillis;
    }

    private boolean hasExperimentEndTimeElapsed (Experiment experiment) {
        long timeInMillis = experiment.getEndTime().getTime();
        return System.currentTimeMillis() > timeInMillis;
    }

    /**
     * Resolves one experiment for the subject without handling dependencies. A treatment-whitelist
     * match wins at once, and in blacklist mode a whitelist tag on a TAGGED_IDS experiment also
     * wins. Outside blacklist mode, a TAGGED_IDS experiment without such a match yields
     * NOT_IN_EXPT. Everyone else must fall inside the spectrum carve before segmentation and
     * traffic pick a treatment. A treatment blacklist, or in blacklist mode a blacklist tag, can
     * still demote the result to NOT_IN_EXPT. Returns null when no treatment owns the subject's
     * bucket.
     */
    private Treatment qualifyByTrafficAndSegRule(Experiment experiment, final EntityID entityID, final Map<String, Object> context,
                                                 TrackingData trackingData,
                                                 final Map<Integer, QualificationInfo> qualificationInfoMap, boolean blacklistMode)
            throws IXPException {
        try {
            if (entityID == null) {
                throw new IXPException("NULL EntityId passed to getAssignment");
            }
            if (entityID.getID() == null) {
                throw new IXPException("NULL EntityId's ID passed to getAssignment");
            }
            if (entityID.getID().isEmpty()) {
                throw new IXPException("EMPTY EntityId's ID passed to getAssignment");
            }
            if (experiment == null) {
                // A null experiment yields the NO_ASSIGNMENT_POSSIBLE sentinel, whose id is not
                // positive.
                return NO_ASSIGNMENT_POSSIBLE_TRTMT;
            }

            Collection<Treatment> treatments = ((ExperimentImpl) experiment).getTreatmentMap().values();

            Treatment whiteListedTreatment = null;

            // Treatments are scanned in the map's iteration order, so when the subject matches
            // several treatments the first one reached wins.
            for (Treatment tMap : treatments) {
                if (tMap.isUserWhiteListed(entityID.getID())) {
                    populateQualificationInfoMap(qualificationInfoMap, experiment.getId(), tMap, QualificationFlags.TREATMENT_WL);
                    whiteListedTreatment = tMap;
                    break;
                }

                // In blacklist mode the whitelist tag list is also consulted for each treatment.
                // For experiments that are not TAGGED_IDS the lookup returns null and the loop
                // moves on.
                if(blacklistMode && whiteListedTreatment == null) {
                    whiteListedTreatment = isIdTaggedForTreatment(entityID, experiment, tMap, false);
                    if(whiteListedTreatment!=null) {
                        populateQualificationInfoMap(qualificationInfoMap, experiment.getId(), tMap, QualificationFlags.WL_TAGGED);
                        break;
                    }
                }
            }

            // Outside blacklist mode a TAGGED_IDS experiment admits only whitelisted subjects; no
            // one else reaches the spectrum and traffic steps.
            if(!blacklistMode && experiment.getExperimentType().equals(ExperimentTypeEnum.TAGGED_IDS)) {
                if(whiteListedTreatment == null) {
                    return createTreatmentForNotQualified(experiment.getId());
                }
            }

            Treatment assignedTreatment = whiteListedTreatment;

            if (assignedTreatment == null) {
                // Whitelisted subjects bypass the spectrum, segmentation and traffic checks. The
                // spectrum check throws when the carve or hash config is missing from cache.
                if(isUserEligibleForExptSpectrum(experiment, entityID, trackingData)) {
                    assignedTreatment = determineAssignedTreatment(entityID, experiment, context, trackingData);
                }
            }
            if (assignedTreatment != null) {
                // The blacklist applies even to a whitelisted treatment, so a subject on both
                // lists of the same treatment ends up NOT_IN_EXPT.
                if (assignedTreatment.isUserBlackListed(entityID.getID())){
                    assignedTreatment = createTreatmentForNotQualified(experiment.getId());
                    populateQualificationInfoMap(qualificationInfoMap, experiment.getId(), assignedTreatment, QualificationFlags.TREATMENT_BL);
                }
            }
            // In blacklist mode a TAGGED_IDS experiment drops subjects whose blacklist tags name
            // the treatment they were given. A non-null result from the lookup means the assigned
            // treatment itself is tagged.
            if(blacklistMode && assignedTreatment!=null && assignedTreatment.getId() > 0
                    && experiment.getExperimentType()!=null
                    && experiment.getExperimentType().equals(ExperimentTypeEnum.TAGGED_IDS)) {
                Treatment tagTreatment = isIdTaggedForTreatment(entityID, experiment, assignedTreatment, true);
                if(tagTreatment!=null && tagTreatment.getId()==assignedTreatment.getId()) {
                    assignedTreatment = createTreatmentForNotQualified(experiment.getId());
                    populateQualificationInfoMap(qualificationInfoMap, experiment.getId(), assignedTreatment, QualificationFlags.BL_TAGGED);
                }
            }
            return assignedTreatment;
        }
        catch (Exception e) {
            throw new IXPException(e.getMessage());
        }
    }

    /**
     * Evaluates the segmentation rule, then buckets the subject using the experiment's hashing
     * constant and asks the traffic manager which treatment owns that bucket. A rule error is
     * recorded as SEG_EVAL_ERROR and treated as not satisfied instead of failing the call. Writes
     * the combined flags and the bucket into the experiment's QualificationInfo; the bucket stays
     * -1 when segmentation did not pass. Returns null when no treatment owns the bucket.
     */
    private Treatment determineAssignedTreatment(final EntityID entityID, Experiment experiment,
                                                 final Map<String, Object> context,
                                                 TrackingData trackingData)
            throws IXPException {
        try {
            // These defaults mean a rule exception leaves segmentation unsatisfied, with only the
            // error flag set.
            boolean segRuleSatisfied = false;
            int qualificationInfoFlag = 0;

            try {

                segRuleSatisfied = isSegRuleSatisfied(experiment, entityID, context);
                qualificationInfoFlag = 0;
            } catch (InvalidSegmentationRuleException | SegmentationRuleEvalException ex) {
                qualificationInfoFlag |= QualificationFlags.SEG_EVAL_ERROR;
            }

            int subSegment = -1;
            Treatment assignedTreatment = null;
            if (segRuleSatisfied) {

                final TrafficManager trafficManager = ((ExperimentImpl) experiment).getTrafficManager();

                Cache<String, HashConfig> hashConfigCache = IXPCacheManager.getInstance().getHashConfigCache();
                HashConfig hashConfig = hashConfigCache.getIfPresent(experiment.getBusinessUnit());
                // Bucket = abs(hash of id, salt and hashing constant) mod divisor. For example, a
                // hash of -1234 with divisor 1000 gives bucket 234. Because the experiment's
                // constant is part of the hash, the same subject can land in different buckets for
                // different experiments.
                subSegment =  (int) (Math.abs(hashConfig.getAlgorithm().getHasher().hash(entityID, hashConfig.getSaltForHash(), experiment.getHashingConstant())) % hashConfig.getDivisor());

                // -1 means no treatment holds this bucket. An allocation id missing from the
                // treatment map also leaves the treatment null.
                int allocation = trafficManager.getAssignment(subSegment);

                if (allocation != -1) {
                    assignedTreatment = ((ExperimentImpl) experiment).getTreatmentMap().get(allocation);
                }

                if (assignedTreatment == null) {
                    // Flags combine by bitwise OR, so one experiment can carry both
                    // NOT_TRAFFIC_QUALIFIED and SEGMENTATION_RULE_SATISFIED.
                    if (qualificationInfoFlag == 0) {
                        qualificationInfoFlag = QualificationFlags.NOT_TRAFFIC_QUALIFIED;
                    } else {
                        qualificationInfoFlag |= QualificationFlags.NOT_TRAFFIC_QUALIFIED;
                    }
                }

                // SEGMENTATION_RULE_SATISFIED is recorded only when a profile exists; an
                // experiment without one passes segmentation without a flag.
                if (experiment.getSegmentationProfile() != null) {
                    if (qualificationInfoFlag == 0) {
                        qualificationInfoFlag = QualificationFlags.SEGMENTATION_RULE_SATISFIED;
                    } else {
                        qualificationInfoFlag |= QualificationFlags.SEGMENTATION_RULE_SATISFIED;
                    }
                }

            } else {
                // Reached both when the rule evaluated false and when it threw, so a rule error
                // records SEG_EVAL_ERROR together with SEGMENTATION_RULE_NOT_SATISFIED.
                if (qualificationInfoFlag != 0) {
                    qualificationInfoFlag |= QualificationFlags.SEGMENTATION_RULE_NOT_SATISFIED;
                } else {
                    qualificationInfoFlag = QualificationFlags.SEGMENTATION_RULE_NOT_SATISFIED;
                }
            }

            Map<Integer, QualificationInfo> qualificationInfoMap = getQualificationInfoFromTrackingData(trackingData);
            // With a null treatment a new entry gets -9999 as its treatment id and version. The
            // modulo is overwritten on every evaluation of this experiment.
            final QualificationInfo qualificationInfo = populateQualificationInfoMap(qualificationInfoMap, experiment.getId(),
                    assignedTreatment, qualificationInfoFlag);
            qualificationInfo.setModulo(subSegment);
            return assignedTreatment;

        } catch (Exception e) {
            throw new IXPException(e.getMessage());
        }
    }

    /**
     * Resolves a set of experiments in two passes. The first pass qualifies each cached, started,
     * unexpired, RUNNING experiment that is not already persisted. The second pass starts from the
     * persisted assignments and accepts first-pass results for experiments without a dependency
     * spec. It keeps whitelisted subjects regardless of dependencies, and otherwise accepts a
     * result only when DependencyProcessor finds the rule satisfied. Experiments that fail their
     * rule are left out of the result, and their tracking entry is set to NOT_IN_EXPT.
     */
    private Map<Integer, Treatment> qualifyAndEvaluateDependencies(final EntityID subjectId, final List<Experiment> optionalDeps,
                                       final Map<String, Object> context, final TrackingData trackingData,
                                       final Map<Integer, QualificationInfo> qualificationInfoMap, boolean blacklistMode) {
        final Map<Integer, Treatment> initPass = new HashMap<>();

        for (final Experiment experiment : optionalDeps) {
            if (experiment == null) {
                continue;
            }

            // Persisted assignments are never re-evaluated; they are copied into the result as a
            // whole after the first pass.
            if (persistentAssignments != null && persistentAssignments.containsKey(experiment.getId())) {
                continue;
            }


			// The experiment object may come from the caller, so the cache lookup skips
			// experiments that are no longer loaded.
			if(IXPCacheManager.getInstance().getExperimentCache().getIfPresent(experiment.getId()) == null) {
                continue;
			}

            if (!hasExperimentStartTimeElapsed(experiment)) {
                continue; //not started yet
            }

            if (hasExperimentEndTimeElapsed(experiment)) {
                continue;
            }

            if (!experiment.getExperimentStatus().equals(ExperimentStatusEnum.RUNNING)) {
                continue;
            }

            final Treatment tbelong = qualifyByTrafficAndSegRule(experiment, subjectId, context, trackingData, qualificationInfoMap, blacklistMode);

            // A null result means no treatment was allocated, and such an experiment drops out of
            // the second pass. NOT_IN_EXPT results are non-null and are kept for the dependency
            // rules.
            if (tbelong != null) {
                initPass.put(experiment.getId(), tbelong);
            }
        }

        final Map<Integer, Treatment> finalResult = new HashMap<>();
        if (persistentAssignments != null && !persistentAssignments.isEmpty()) {
            finalResult.putAll(persistentAssignments);
        }

        for (final Experiment experiment : optionalDeps) {
            if (experiment == null) {
                continue;
            }
            // Dependency rules read initPass as a whole, so every first-pass result exists before
            // any rule is checked, and list order does not change the outcome.
            final Treatment firstPassTreatment = initPass.get(experiment.getId());
            if (firstPassTreatment == null) {
                continue;
            }

            if (experiment.getDependencySpec() == null || experiment.getDependencySpec().trim().isEmpty()) {
                finalResult.put(experiment.getId(), firstPassTreatment);
                if (firstPassTreatment.getId() > 0) {
                    populateQualificationInfoMap(qualificationInfoMap, experiment.getId(),
                            firstPassTreatment, QualificationFlags.QUALIFIED);
                }
            } else {
                // Whitelisting overrides dependency rules. It is checked against the first-pass
                // treatment's own whitelist.
                boolean isWhiteListed = firstPassTreatment.isUserWhiteListed(subjectId.getID());
                
                if (isWhiteListed) {
                    finalResult.put(experiment.getId(), firstPassTreatment);
                    populateQualificationInfoMap(qualificationInfoMap, experiment.getId(),
                            initPass.get(experiment.getId()), QualificationFlags.QUALIFIED);
                    continue;
                }

                // The rule sees first-pass results, including NOT_IN_EXPT treatments, together
                // with the persisted assignments.
                if (DependencyProcessor.processDependency(experiment).
                        isDependencySatisfied(initPass, persistentAssignments)) {
                    finalResult.put(experiment.getId(), initPass.get(experiment.getId()));
                    populateQualificationInfoMap(qualificationInfoMap, experiment.getId(),
                            initPass.get(experiment.getId()), QualificationFlags.QUALIFIED | QualificationFlags.DEPENDENCY_RULE_SATISFIED);
                } else {
                    // Only an existing tracking entry is updated. Its earlier flags stay,
                    // DEPENDENCY_RULE_NOT_SATISFIED is added, and the treatment id becomes -9999.
                    QualificationInfo qualificationInfo = qualificationInfoMap.get(experiment.getId());
                    if (qualificationInfo != null) {
                        qualificationInfo.addFlag(QualificationFlags.DEPENDENCY_RULE_NOT_SATISFIED);
                        qualificationInfo.setTreatmentId(NOT_IN_EXPT_TRTMNT_ID);
                    }
                }
            }
        }

        return finalResult;
    }

    /**
     * Creates or updates the tracking entry for one experiment. A new entry takes the treatment's
     * id and experiment version, or -9999 for both when the treatment is null. An existing entry
     * only has its treatment id replaced, keeping its version, and a positive flag is added via
     * addFlag. A flag of 0 leaves the existing flags unchanged.
     */
    private QualificationInfo populateQualificationInfoMap(Map<Integer, QualificationInfo> qualificationInfoMap,
                                                                    int experimentId, Treatment treatment, int flag) {
        int treatmentId = NOT_IN_EXPT_TRTMNT_ID;
        int experimentVersion = NOT_IN_EXPT_TRTMNT_ID;
        if(treatment != null) {
            treatmentId =  treatment.getId();
        }
        if(treatment != null) {
            experimentVersion = treatment.getExperimentVersion();
        }
        QualificationInfo qualificationInfo = qualificationInfoMap.get(experimentId);

        if (qualificationInfo == null) {
            qualificationInfo = new QualificationInfo.Builder().withXid(experimentId).withEv(experimentVersion).
                    withTid(treatmentId).withFlags(flag > 0? flag : 0).build();
            qualificationInfoMap.put(experimentId, qualificationInfo);
        } else {
            qualificationInfo.setTreatmentId(treatmentId);
            if(flag > 0) {
                qualificationInfo.addFlag(flag);
            }
        }
        return qualificationInfo;
    }

    /**
     * Returns the given treatment when the subject is tagged for it in the whitelist or blacklist
     * tag list, chosen by blacklistMode, and null otherwise. Only TAGGED_IDS experiments are
     * checked, and only when a tag service is configured. A subject not yet processed in the
     * chosen list is loaded from the tag service first, so the isTagged check sees its tags.
     */
    private Treatment isIdTaggedForTreatment(EntityID id, Experiment experiment, Treatment treatment, boolean blacklistMode) {
        if(experiment.getExperimentType()!=null
                && experiment.getExperimentType().equals(ExperimentTypeEnum.TAGGED_IDS)) {
            if(tagDataService != null) {
                TaggedIdList taggedIdList;
                if(blacklistMode) {
                    taggedIdList = IXPCacheManager.getInstance().getBLTaggedIdList();
                } else {
                    taggedIdList = IXPCacheManager.getInstance().getWLTaggedIdList();
                }
                // Only subjects the cached list has not processed trigger a call to the tag
                // service.
                if(!taggedIdList.isIdInProcessedList(id)) {
                    processCacheMiss(id, treatment, blacklistMode);
                }
                boolean isTagged = taggedIdList.isTagged(id, treatment.getId());
                if (isTagged) {
                    return treatment;
                }
            }
        }
        return null;
    }

    /**
     * Fetches the subject's treatment tags of the matching type from the tag service and stores
     * them in the matching cached list. A null or empty result is stored as an empty set, so the
     * list gets an entry for the subject either way.
     */
    private void processCacheMiss(EntityID id, Treatment treatment, boolean blacklistMode) {
        TaggedIdList taggedIdList;
        Set<Integer> tagSet;
        if(!blacklistMode) {
            taggedIdList = IXPCacheManager.getInstance().getWLTaggedIdList();
            tagSet = tagDataService.getTreatmentTagsForId(id, TagTypeEnum.WHITELIST);
        } else {
            taggedIdList = IXPCacheManager.getInstance().getBLTaggedIdList();
            tagSet = tagDataService.getTreatmentTagsForId(id, TagTypeEnum.BLACKLIST);
        }

        if (tagSet != null && tagSet.size() > 0) {
            taggedIdList.associateTagsWithID(id, tagSet);
        } else {
            taggedIdList.associateTagsWithID(id, Collections.emptySet());
        }
    }


    /**
     * Computes the subject's base bucket from the business unit's hash config with an empty
     * hashing constant, stores it on the tracking data and checks it against the experiment's
     * spectrum carve. A missing carve or hash config raises IXPException. A subject outside the
     * carve gets a SPECTRUM_NOT_QUALIFIED tracking entry with the NOT_IN_EXPT treatment.
     */
    private boolean isUserEligibleForExptSpectrum(Experiment expt, EntityID id, TrackingData trackingData)
            throws IXPException {


        final Cache<Integer, SpectrumCarve> spectrumCarveCache = IXPCacheManager.getInstance().getSpectrumCarveCache();
        SpectrumCarve spectrumCarve = spectrumCarveCache.getIfPresent(expt.getSpectrumCarveId());
        int experimentId = expt.getId();
        if(spectrumCarve == null) {
            throw new IXPException("event=GET_ASSIGNMENT message=SPECTRUM_CARVE_IS_INVALID expId=" + experimentId
                    + ", spectrumId=" + expt.getSpectrumCarveId());
        }

        Cache<String, HashConfig> hashConfigCache = IXPCacheManager.getInstance().getHashConfigCache();
        HashConfig hashConfig = hashConfigCache.getIfPresent(expt.getBusinessUnit());

        if(hashConfig == null) {
            throw new IXPException("Internal Error. HashConfig for expId=" + expt.getId() +
                    ", buName=" + expt.getBusinessUnit() +
                    ", application=" + expt.getApplication() + " not found");
        }
        // The empty constant makes the base bucket depend only on the id and the business unit's
        // salt and divisor. For example, a hash of 987654 with divisor 100 gives bucket 54.
        int baseModulo = (int) (Math.abs(hashConfig.getAlgorithm().getHasher().hash(id, hashConfig.getSaltForHash(), "")) % hashConfig.getDivisor());
        trackingData.setBaseModulo(baseModulo);

        final boolean inSpectrum = spectrumCarve.isCellIncludedInSpectrumCarve(baseModulo);


        if(!inSpectrum) {
            Map<Integer, QualificationInfo> qualificationInfoMap = getQualificationInfoFromTrackingData(trackingData);
            populateQualificationInfoMap(qualificationInfoMap, experimentId, createTreatmentForNotQualified(experimentId),
                    QualificationFlags.SPECTRUM_NOT_QUALIFIED);
        }
        return inSpectrum;
    }

    /**
     * Walks depth-first from key through dependency specs, recording each reached id mapped to its
     * cached experiment, or null when it is not cached. Checking visited before recursing stops a
     * cycle, such as 1 depending on 2 and 2 on 1, from looping. It also loads each experiment only
     * once. The visited map is the result.
     */
    public static void _dfs(final Integer key, final Map<Integer, Experiment> visited) {
        if (key == null) {
            return;
        }
        if (!visited.containsKey(key)) {
            Experiment experiment = IXPCacheManager.getInstance().getExperimentCache().getIfPresent(key);

            visited.put(key, experiment);
            if (experiment != null && experiment.getDependencySpec() != null && !experiment.getDependencySpec().isEmpty()) {
                final DependencyProcessor dp = DependencyProcessor.processDependency(experiment);
                final List<Integer> deps = dp.getDependentExperiments();

                for (final Integer e : deps) {
                    _dfs(e, visited);
                }
            }
        }
    }

    /**
     * A missing profile, or a null or empty rules string, counts as satisfied. Otherwise the rules
     * are evaluated against context, and evaluation errors propagate to
     * determineAssignedTreatment.
     */
    private boolean isSegRuleSatisfied(Experiment expt, EntityID id, Map<String, Object> context)
            throws InvalidSegmentationRuleException, SegmentationRuleEvalException {

        boolean ruleSatisfied;

        String segRuleSpec = null;
        final SegmentationProfile segProfile = expt.getSegmentationProfile();
        if (segProfile != null) {
            segRuleSpec = segProfile.getRules();
        }


        if (segRuleSpec != null) {
            if (segRuleSpec.trim().length() > 0) {
            }
        }
        ruleSatisfied = evaluateContextForSegmentationRule(segRuleSpec, context);
        return ruleSatisfied;
    }

    private boolean evaluateContextForSegmentationRule(String segRuleSpec, Map<String, Object> context)
            throws InvalidSegmentationRuleException, SegmentationRuleEvalException {
        boolean ruleSatisfied = true;
        if ((segRuleSpec == null) || (segRuleSpec.isEmpty())) {
            return ruleSatisfied;
        }

        // The rules are evaluated against the caller's context map.
        ruleSatisfied = SegmentationRuleProcessor.isSegmentationRuleSatisfied(segRuleSpec, context);
        return ruleSatisfied;
    }


    /**
     * Builds the NOT_IN_EXPT treatment for an experiment and memoises it in
     * NOT_QUALIFIED_TREATMENT_MAP. Name, type and version come from the cache, or NA, NA and -1
     * when the experiment is not cached. A memoised entry is returned as is, so its name and
     * version reflect the experiment as it was when first built.
     */
    public static Treatment createTreatmentForNotQualified(int experimentId) {

        final Cache<Integer, Experiment> experimentCache = IXPCacheManager.getInstance().getExperimentCache();
        IXPCacheManager.getInstance().getExperimentCache();
        final Experiment expt = experimentCache.getIfPresent(experimentId);

        String exptType  = "NA";
        int version = -1;
        String exptName = "NA";

        if (expt != null){
            exptType = expt.getExperimentType().name();
			version = expt.getVersion();
        }
        
        if (expt != null){
            exptName = expt.getName();
        }
        Treatment treatment = NOT_QUALIFIED_TREATMENT_MAP.get(experimentId);
        if(treatment == null) {

            treatment = TreatmentImpl
                    .builder()
                    .experimentId(experimentId)
                    .experimentName(exptName)
                    .treatmentName(NOT_IN_EXPT_TRTMNT_NAME)
                    .id(NOT_IN_EXPT_TRTMNT_ID)
                    .payload("")
                    .experimentVersion(version)
                    .experimentType(exptType)
                    .build();
            NOT_QUALIFIED_TREATMENT_MAP.put(experimentId, treatment);
        }

        return treatment;


    }

    /**
     * Returns the tracking data's qualification map, installing a new empty one first if there is
     * none. Later updates therefore land in the map the caller sees through trackingData.
     */
    private Map<Integer, QualificationInfo> getQualificationInfoFromTrackingData(TrackingData trackingData) {
        Map<Integer, QualificationInfo> qualificationInfoMap = trackingData.getQualificationInfoMap();
        if (qualificationInfoMap == null) {
            qualificationInfoMap = new HashMap<>();
            trackingData.setQualificationInfoMap(qualificationInfoMap);
        }
        return qualificationInfoMap;
    }
}
