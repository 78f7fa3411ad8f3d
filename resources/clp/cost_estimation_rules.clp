;; cost_estimation_rules.clp - module COST-ESTIMATION: the lifecycle cost.
;; The rules of payload_, bus_, launch_, ops_ and ground_cost_estimation_rules.clp (salience 10)
;; assert the COST facts first.

;; Lifecycle cost ($M) = the sum of all COST facts
(defrule COST-ESTIMATION::lifecycle-cost
    (declare (salience -10))
    ?a <- (MANIFEST::ARCHITECTURE (id ~nil) (lifecycle-cost nil))
    ?total <- (accumulate (bind ?t 0.0) (bind ?t (+ ?t ?c)) ?t (COST-ESTIMATION::COST (is ?c)))
    =>
    (modify ?a (lifecycle-cost (float ?total))))
