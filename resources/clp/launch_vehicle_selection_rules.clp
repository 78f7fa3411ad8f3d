;; launch_vehicle_selection_rules.clp - module LV-SELECTION.
;; Jess.java's rule assert-all-possible-lvs (salience 20) first copies each constellation once per
;; launch vehicle. A "set" is one satellite of each kind that the constellation holds (one per
;; digit of its payload allocation); the constellation needs num-planes x num-sats-per-plane sets.

;; Sets per launch: as many as the performance lifts (by mass) and as fit stacked in the fairing
;; (by height), 0 when a satellite is wider than the fairing. Copies that cannot carry one set are
;; dropped; the others get num-launches and launch-cost.
(defrule LV-SELECTION::size-launches
    (declare (salience 10))
    ?c <- (MANIFEST::CONSTELLATION (id ?cid) (orbit ?o) (launch-vehicle ?lv&~nil)
        (num-planes ?np&~nil) (num-sats-per-plane ?ns) (sats-per-launch nil))
    (DATABASE::ORBIT (id ?o) (type ?type) (altitude ?h) (inclination ?inc))
    ?set <- (accumulate (bind ?t (create$ 0.0 0.0 0.0))
        (bind ?t (create$ (+ (nth$ 1 ?t) ?m) (+ (nth$ 2 ?t) ?sz) (max (nth$ 3 ?t) ?sz))) ?t
        (MANIFEST::SATELLITE (constellation ?cid) (satellite-wet-mass ?m) (size ?sz)))
    =>
    (bind ?perf (get-performance ?lv ?type (+ ?h 6378) ?inc))
    (bind ?dims (get-launch-fairing-dimensions ?lv))
    (bind ?by-mass (integer (/ ?perf (nth$ 1 ?set))))
    (bind ?by-height (integer (/ (nth$ 2 ?dims) (nth$ 2 ?set))))
    (bind ?n (min ?by-mass ?by-height))
    (if (> (nth$ 3 ?set) (nth$ 1 ?dims)) then (bind ?n 0))
    (if (<= ?n 0) then
        (retract ?c)
     else
        (bind ?sets (integer (* ?np ?ns)))
        (bind ?launches (div (+ ?sets ?n -1) ?n))
        (modify ?c (sats-per-launch ?n) (num-launches ?launches)
            (launch-cost (float (* ?launches (get-launch-cost ?lv)))))))

;; Keeps the cheapest copy of each constellation (on a tie, the launch vehicle first in name order)
(defrule LV-SELECTION::keep-cheapest-launch-vehicle
    ?c <- (MANIFEST::CONSTELLATION (id ?cid) (launch-vehicle ?lv1) (launch-cost ?x&~nil))
    (MANIFEST::CONSTELLATION (id ?cid) (launch-vehicle ?lv2&:(neq ?lv2 ?lv1)) (launch-cost ?y&~nil))
    (test (or (> ?x ?y) (and (= ?x ?y) (> (str-compare ?lv1 ?lv2) 0))))
    =>
    (retract ?c))
