package com.sobot.chat.api.model;

/**
 * Stand-in for the Sobot SDK's transfer-to-agent action: where a user asking for a human goes
 * (one agent or a skill group), whether the robot decides first, and whether the user may
 * overflow to another agent when that one is busy. Built by {@link ServiceBuilder} (an agent) or
 * {@link Builder} (a skill group).
 */
public class SobotTransferAction {

    private final String target;
    private final String targetId;
    private final boolean intelligentJudgement;
    private final boolean overflow;

    private SobotTransferAction(String target, String targetId, boolean intelligentJudgement, boolean overflow) {
        this.target = target;
        this.targetId = targetId;
        this.intelligentJudgement = intelligentJudgement;
        this.overflow = overflow;
    }

    /** Builds a transfer to one agent. */
    public static class ServiceBuilder {

        private String serviceId;
        private boolean intelligentJudgement;
        private boolean overflow;

        public ServiceBuilder conditionIntelligentudgement() {
            intelligentJudgement = true;
            return this;
        }

        public ServiceBuilder overflow() {
            overflow = true;
            return this;
        }

        public ServiceBuilder designatedServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        /** The action. */
        public SobotTransferAction ServiceBuilder() {
            return new SobotTransferAction("service", serviceId, intelligentJudgement, overflow);
        }
    }

    /** Builds a transfer to a skill group. */
    public static class Builder {

        private String skillId;
        private boolean intelligentJudgement;
        private boolean overflow;

        public Builder designatedSkillId(String skillId) {
            this.skillId = skillId;
            return this;
        }

        public Builder conditionIntelligentudgement() {
            intelligentJudgement = true;
            return this;
        }

        public Builder overflow() {
            overflow = true;
            return this;
        }

        public Builder no_overflow() {
            overflow = false;
            return this;
        }

        /** The action. */
        public SobotTransferAction Build() {
            return new SobotTransferAction("skill_group", skillId, intelligentJudgement, overflow);
        }
    }
}
