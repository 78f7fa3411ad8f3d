;; satisfaction_rules.clp - module SATISFACTION.
;; Salience orders the levels: services, users, objectives, stakeholders, then the benefit.

;; Each user gets the satisfaction of each of its services (in place of its -1)
(defrule SATISFACTION::service-satisfaction
    (declare (salience 40))
    ?u <- (SATISFACTION::USER (id ?uid) (services-id $?ids) (services-satisfaction $?ss))
    (CAPABILITIES::REQUIREMENT (user-id ?uid) (service-id ?s) (satisfaction ?x&~nil))
    (test (unscored-service ?s $?ids $?ss))
    =>
    (bind ?i (member$ ?s $?ids))
    (modify ?u (services-satisfaction (replace$ $?ss ?i ?i ?x))))

;; User satisfaction = services-weight . services-satisfaction
(defrule SATISFACTION::user-satisfaction
    (declare (salience 30))
    ?u <- (SATISFACTION::USER (satisfaction nil) (services-weight $?w) (services-satisfaction $?ss))
    (test (not (member$ -1 $?ss)))
    =>
    (modify ?u (satisfaction (float (dot-product$ $?w $?ss)))))

;; Objective satisfaction = mean of its users'
(defrule SATISFACTION::objective-satisfaction
    (declare (salience 20))
    ?o <- (SATISFACTION::OBJECTIVE (satisfaction nil) (users $?us))
    ?sum <- (accumulate (bind ?t 0.0) (bind ?t (+ ?t ?x)) ?t
        (SATISFACTION::USER (id ?uid&:(member$ ?uid $?us)) (satisfaction ?x&~nil)))
    =>
    (modify ?o (satisfaction (/ ?sum (length$ $?us)))))

;; Stakeholder satisfaction = mean of its objectives', weighted by their weights
(defrule SATISFACTION::stakeholder-satisfaction
    (declare (salience 10))
    ?k <- (SATISFACTION::STAKEHOLDER (satisfaction nil) (objectives $?os))
    ?acc <- (accumulate (bind ?t (create$ 0.0 0.0))
        (bind ?t (create$ (+ (nth$ 1 ?t) (* ?w ?x)) (+ (nth$ 2 ?t) ?w))) ?t
        (SATISFACTION::OBJECTIVE (id ?oid&:(member$ ?oid $?os)) (weight ?w) (satisfaction ?x&~nil)))
    =>
    (modify ?k (satisfaction (/ (nth$ 1 ?acc) (nth$ 2 ?acc)))))

;; Benefit = mean of the stakeholders' satisfaction, weighted by their weights, once all are known
(defrule SATISFACTION::architecture-benefit
    ?a <- (MANIFEST::ARCHITECTURE (id ~nil) (benefit nil))
    (not (SATISFACTION::STAKEHOLDER (satisfaction nil)))
    ?acc <- (accumulate (bind ?t (create$ 0.0 0.0))
        (bind ?t (create$ (+ (nth$ 1 ?t) (* ?w ?x)) (+ (nth$ 2 ?t) ?w))) ?t
        (SATISFACTION::STAKEHOLDER (weight ?w) (satisfaction ?x)))
    =>
    (modify ?a (benefit (float (/ (nth$ 1 ?acc) (nth$ 2 ?acc))))))
