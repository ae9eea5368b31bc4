/*
 * Carries the inputs for creating a claimable property: a request id, the generating user, a
 * target and its scope, claim type and strategy, a total amount, a lifetime in minutes and an
 * expiry timestamp, claim limits and a free-form payload. Fields are exposed only through getters
 * and there are no setters, so values can only be assigned inside the class.
 */
package com.tellerio.gamesdk.data.remote.model;

import java.util.Map;

import propertyparams.CreatePropertyParamsBuilder;

public class CreatePropertyParams {
    private String requestId;
    private String generatorUserId;
    private String targetId;
    /**
     * Primitive int, so it always has a value and reads as 0 when never assigned, while the boxed
     * Integer and Long fields below can be null.
     */
    private int targetScope;
    private String claimType;
    private String propertyType;
    private Integer totalAmount;
    private Integer validDurationMinutes;
    private Long expireTimestamp;
    private Integer claimStrategy;
    private Integer maxClaims;
    private Integer maxClaimsPerUser;
    private Map<String, Object> propertyPayload;

    // Construction through the builder always throws.
    public CreatePropertyParams(CreatePropertyParamsBuilder builder) {
        throw null;
    }

    public Integer getClaimStrategy() { return claimStrategy; }
    public String getClaimType() { return claimType; }
    public Long getExpireTimestamp() { return expireTimestamp; }
    public String getGeneratorUserId() { return generatorUserId; }
    public Integer getMaxClaims() { return maxClaims; }
    public Integer getMaxClaimsPerUser() { return maxClaimsPerUser; }
    /**
     * Returns the stored map reference itself, so changes a caller makes to it are seen by every
     * later reader.
     */
    public Map<String, Object> getPropertyPayload() { return propertyPayload; }
    public String getPropertyType() { return propertyType; }
    public String getRequestId() { return requestId; }
    public String getTargetId() { return targetId; }
    public int getTargetScope() { return targetScope; }
    public Integer getTotalAmount() { return totalAmount; }
    public Integer getValidDurationMinutes() { return validDurationMinutes; }
}
