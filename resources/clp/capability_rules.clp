;; capability_rules.clp - module CAPABILITIES.

;; FOM-value (data-rate) of a service: data-rate x num-units summed over the payloads that offer
;; it, plus the data-rate of the ground stations that offer it
(defrule CAPABILITIES::compute-capability
    ?c <- (CAPABILITIES::CAPABILITY (service-id ?s) (FOM-value nil))
    ?pays <- (accumulate (bind ?tp 0.0) (bind ?tp (+ ?tp (* ?dr ?n))) ?tp
        (MANIFEST::PAYLOAD (services $?ps&:(member$ ?s $?ps)) (data-rate ?dr) (num-units ?n)))
    ?gss <- (accumulate (bind ?tg 0.0) (bind ?tg (+ ?tg ?gdr)) ?tg
        (MANIFEST::GROUND-STATION (services $?gs&:(member$ ?s $?gs)) (data-rate ?gdr)))
    =>
    (modify ?c (FOM-value (+ ?pays ?gss))))

;; A requirement takes the capability's value; its satisfaction is the score of the highest
;; threshold reached (0 below the first)
(defrule CAPABILITIES::score-requirement
    ?r <- (CAPABILITIES::REQUIREMENT (user-id ?u) (service-id ?s) (FOM-type LIB) (FOM-value nil)
        (thresholds $?th) (scores $?sc))
    (CAPABILITIES::CAPABILITY (user-id ?u) (service-id ?s) (FOM-value ?v&~nil))
    =>
    (modify ?r (FOM-value ?v) (satisfaction (score-LIB ?v $?th $?sc))))
