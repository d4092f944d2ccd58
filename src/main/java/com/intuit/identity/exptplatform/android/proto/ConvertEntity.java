/*
 * Turns a protobuf CachePrimingObject into the SDK's CachePrimingObject of experiments, spectrum
 * carves and hash configs. fromProtoV2 and fromProtoV3 both hand the message to convert, which
 * builds each list in order and passes each experiment to toExperiment. Protobuf string fields
 * default to the empty string, not null, so optional text fields go through emptyToNull and empty
 * enum names get a fixed fallback. Any RuntimeException during the mapping, such as an unknown
 * enum name, is rethrown as IXPConvertProtobufException with the original as cause.
 */
package com.intuit.identity.exptplatform.android.proto;

import com.intuit.identity.exptplatform.android.exceptions.IXPConvertProtobufException;
import com.intuit.identity.exptplatform.assignment.entities.CachePrimingObject;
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
import com.intuit.identity.exptplatform.assignment.hash.HashingAlgorithm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Maps the protobuf cache (EntitiesProto) to the entity classes. The config service (V2) and the
 * CDN (V3) send the same schema; the CDN body is only deflated, which HttpClient undoes first.
 */
public final class ConvertEntity {

    /**
     * The constructor is private, so the class serves only as a holder of static methods.
     */
    private ConvertEntity() {
    }

    public static CachePrimingObject fromProtoV2(EntitiesProto.CachePrimingObject proto) {
        return convert(proto);
    }

    public static CachePrimingObject fromProtoV3(EntitiesProto.CachePrimingObject proto) {
        return convert(proto);
    }

    private static CachePrimingObject convert(EntitiesProto.CachePrimingObject proto) {
        try {
            List<Experiment> experiments = new ArrayList<>();
            for (EntitiesProto.Experiment experiment : proto.getActiveExperimentsList()) {
                experiments.add(toExperiment(experiment));
            }
            List<SpectrumCarve> spectrumCarves = new ArrayList<>();
            for (EntitiesProto.SpectrumCarve carve : proto.getSpectrumCarvesList()) {
                // Copies the repeated reserved cells one by one into the primitive long array that
                // the SpectrumCarve builder takes.
                long[] cells = new long[carve.getReservedCellsCount()];
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = carve.getReservedCells(i);
                }
                spectrumCarves.add(SpectrumCarve.builder().id(carve.getId()).reservedCells(cells).build());
            }
            List<HashConfig> hashConfigs = new ArrayList<>();
            for (EntitiesProto.HashConfig hashConfig : proto.getHashConfigsList()) {
                hashConfigs.add(HashConfig.builder().id(hashConfig.getId())
                        .algorithm(HashingAlgorithm.valueOf(hashConfig.getAlgorithm()))
                        .saltForHash(hashConfig.getSaltForHash())
                        .divisor(hashConfig.getDivisor())
                        .businessUnit(hashConfig.getBusinessUnit()).build());
            }
            return CachePrimingObject.builder().activeExperiments(experiments).spectrumCarves(spectrumCarves)
                    .hashConfigs(hashConfigs).build();
        } catch (RuntimeException e) {
            throw new IXPConvertProtobufException("Cannot convert the protobuf cache: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the treatment list first, then the experiment holding it. The traffic manager and
     * segmentation profile are added only when the message carries them.
     */
    private static Experiment toExperiment(EntitiesProto.Experiment proto) {
        List<Treatment> treatments = new ArrayList<>();
        for (EntitiesProto.Treatment treatment : proto.getTreatmentsList()) {
            // Whitelisted and blacklisted users are copied into new HashSets, which drops repeated
            // ids. Empty payload and asset location become null.
            treatments.add(TreatmentImpl.builder().id(treatment.getId())
                    .treatmentName(treatment.getTreatmentName())
                    .experimentId(treatment.getExperimentId())
                    .control(treatment.getControl())
                    .allocationPercentage(treatment.getAllocationPercentage())
                    .payload(emptyToNull(treatment.getPayload()))
                    .assetLocation(emptyToNull(treatment.getAssetLocation()))
                    .whitelistedUsers(new HashSet<>(treatment.getWhitelistedUsersList()))
                    .blackListedUsers(new HashSet<>(treatment.getBlackListedUsersList()))
                    .treatmentFlags(treatment.getTreatmentFlags())
                    .build());
        }
        // Start and end times are taken as epoch milliseconds. An empty experimentStatus becomes
        // null, while an empty experimentType becomes DEFAULT. A non-empty unknown name for either
        // throws, because valueOf does not fall back to UNKNOWN; that default applies to Jackson
        // reads only.
        ExperimentImpl.ExperimentBuilder builder = ExperimentImpl.builder().id(proto.getId())
                .name(proto.getName())
                .hashingConstant(proto.getHashingConstant())
                .application(proto.getApplication())
                .businessUnit(proto.getBusinessUnit())
                .startTime(new Date(proto.getStartTime()))
                .endTime(new Date(proto.getEndTime()))
                .sourceUrl(emptyToNull(proto.getSourceUrl()))
                .country(proto.getCountry())
                .version(proto.getVersion())
                .label(emptyToNull(proto.getLabel()))
                .spectrumCarveId(proto.getSpectrumCarveId())
                .dependencySpec(emptyToNull(proto.getDependencySpec()))
                .experimentStatus(proto.getExperimentStatus().isEmpty() ? null : ExperimentStatusEnum.valueOf(proto.getExperimentStatus()))
                .experimentType(proto.getExperimentType().isEmpty() ? ExperimentTypeEnum.DEFAULT : ExperimentTypeEnum.valueOf(proto.getExperimentType()))
                .experimentFlags(proto.getExperimentFlags());
        // hasTrafficManager tells an absent message field from a default one. Without this check,
        // an experiment with no traffic manager would get one built from empty defaults.
        if (proto.hasTrafficManager()) {
            builder.trafficManager(TrafficManager.builder().id(proto.getTrafficManager().getId())
                    .cellsToTreatmentList(new ArrayList<>(proto.getTrafficManager().getCellsToTreatmentListList()))
                    .experimentId(proto.getTrafficManager().getExperimentId()).build());
        }
        if (proto.hasSegmentationProfile()) {
            builder.segmentationProfile(SegmentationProfile.builder().id(proto.getSegmentationProfile().getId())
                    .rules(proto.getSegmentationProfile().getRules()).build());
        }
        return builder.treatmentList(treatments).build();
    }

    /**
     * Protobuf getters return "" rather than null; the null check lets the helper accept any
     * string.
     */
    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
